/*
 * Shows every field of one TorrentInfo passed in the "torrent" intent extra and lets the user copy
 * its magnet or download link. onCreate binds the views, fills them from the extra and wires the
 * two buttons only when the extra exists. Both buttons copy the shown link text to the clipboard
 * and confirm the copy by reading it back. The second button then launches a specific external app
 * by package name, or, when that app is missing, offers to open a download page in the browser.
 * The action-bar Up button finishes the activity.
 */
package org.midania;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class TorrentActivity extends ActionBarActivity {

	private TextView mTitleTv;
	private TextView mSizeTv;
	private TextView mFileTv;
	private TextView mTimeAddTv;
	private TextView mTimeFindTv;
	private TextView mDownTv;
	private TextView mIsFalseTv;
	private TextView mContent;
	private TextView mLink;
	/**
	 * Null when the activity starts without the extra; then only an error dialog is shown and the
	 * buttons stay unwired.
	 */
	private TorrentInfo mTorrentInfo;
	private Button mCopyBtn;
	private Button mYunboBtn;

	/**
	 * Suppresses the deprecation warning for the android.text ClipboardManager used below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_torrent);
		ActionBar actionBar = getSupportActionBar();
        // Shows the Up arrow, whose tap reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("详细信息");
		mTitleTv = (TextView)findViewById(R.id.torrent_title);
		mSizeTv = (TextView)findViewById(R.id.torrent_size);
		mFileTv = (TextView)findViewById(R.id.torrent_fileNum);
		mTimeAddTv = (TextView)findViewById(R.id.torrent_timeAdd);
		mTimeFindTv = (TextView)findViewById(R.id.torrent_timeFind);
		mDownTv = (TextView)findViewById(R.id.torrent_downNum);
		mIsFalseTv = (TextView)findViewById(R.id.torrent_isFalse);
		mContent = (TextView)findViewById(R.id.torrent_content);
		mLink = (TextView)findViewById(R.id.torrent_link);
		mCopyBtn = (Button)findViewById(R.id.copyBtn);
		mYunboBtn = (Button)findViewById(R.id. yunboBtn);
		Intent intent = getIntent();
		// The key must match the one MainActivity uses when it puts the extra.
		mTorrentInfo = (TorrentInfo) intent.getSerializableExtra("torrent");
		if (mTorrentInfo == null) {
			new AlertDialog.Builder(TorrentActivity.this).setTitle("加载出错")
			.setMessage("获取种子信息出错，请返回重新尝试！")
			.setNegativeButton("确定", null).show();
		}else {
			mTitleTv.setText(mTorrentInfo.getTitle());
			mSizeTv.setText(mTorrentInfo.getSize());
			mFileTv.setText(mTorrentInfo.getFileNum());
			mTimeAddTv.setText(mTorrentInfo.getTimeAdd());
			mTimeFindTv.setText(mTorrentInfo.getTimeFind());
			mDownTv.setText(mTorrentInfo.getDownNum());
			mIsFalseTv.setText(mTorrentInfo.getIsFalse());
			mContent.setText(mTorrentInfo.getContent());
			// The stored link is the raw substring taken from the href attribute, so HTML entities
			// such as &amp; are decoded here before display and copying. A result without a link shows none.
			mLink.setText(mTorrentInfo.getLink() == null ? "" : Html.fromHtml(mTorrentInfo.getLink()).toString());
			
			mCopyBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(mLink.getText().toString());
					// Success is judged by reading the clipboard back and comparing it with the
					// shown link; a null or different value counts as a failure.
					if (clip.getText() == null || !clip.getText().toString().equals(mLink.getText().toString())) {
						Toast.makeText(TorrentActivity.this,"复制链接失败", Toast.LENGTH_SHORT).show();
					} else{
						Toast.makeText(TorrentActivity.this,"链接已复制到剪贴板", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			mYunboBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PackageManager packageManager=getPackageManager(); 
					String packageName ="com.xunlei.cloud";  
					// getLaunchIntentForPackage returns null when the package is not installed or
					// has no launcher activity, which leads to the install prompt below.
					Intent intent =packageManager.getLaunchIntentForPackage(packageName);  
					if(intent !=null){
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					    clip.setText(mLink.getText().toString());
					    if (clip.getText() == null || !clip.getText().toString().equals(mLink.getText().toString())) {
							Toast.makeText(TorrentActivity.this,"复制链接失败", Toast.LENGTH_SHORT).show();
						} else{
							Toast.makeText(TorrentActivity.this,"链接已复制到剪贴板", Toast.LENGTH_SHORT).show();
						}
						// The link is copied before launching so it is already on the clipboard
						// when the other app opens; the launch happens even if the copy check
						// failed.
						startActivity(intent);
					} else {
						// alert why use yunbo, can't find yunbo
					    new AlertDialog.Builder(TorrentActivity.this)
						.setTitle("下载云播")
					    .setMessage("没有检测到云播软件，是否打开浏览器下载？")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {

								// Opened with a plain ACTION_VIEW intent, so whichever app handles
								// http links receives it.
								String url = "http://vip.xunlei.com/app";
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(url);
								intent.setData(content_url);
								startActivity(intent);
							}})
					    .setNegativeButton("取消", null).show();
					}
				}
			});
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up finishes this activity and returns to the search list already on the back stack.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so Umeng analytics can time this screen's session.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

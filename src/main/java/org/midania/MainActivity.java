/*
 * Searches a torrent site by keyword, scrapes each result page with Jsoup into TorrentInfo
 * objects, and lists them with tap-to-load paging. The search button runs ProgressAsyncTask, whose
 * background fetch of page 0 fills mListTorrent and whose result posts message 2 (build the
 * adapter) or 3 (error dialog) to the handler. Later pages are fetched on a plain thread and
 * posted as message 1. currentPage and isLoading are shared between these threads and the UI
 * handler, and getTorrents advances currentPage only when a page yields rows. Tapping a row hands
 * its TorrentInfo to TorrentActivity, and Back must be pressed twice within two seconds to leave.
 */
package org.midania;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.midania.TapToLoadListView.OnLoadListener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends ActionBarActivity {
	
	/**
	 * Id of the one managed progress dialog, shown by message 4 and removed by messages 2 and 3.
	 */
	private static final int DIALOG_KEY = 0;
	private EditText searchText;
	private TapToLoadListView listView;
	/**
	 * Next page number to request; a new search resets it to 0 and getTorrents raises it after
	 * each non-empty page, so once page 0 has loaded it is 1.
	 */
	private int currentPage = 0;
	/**
	 * Text of the last search; getTorrents reads it for every page, so load taps keep using the
	 * query from the last button press.
	 */
	private String searchKey ;
	/**
	 * Rows shown by the list; the adapter built in message 2 holds this same object, and message 1
	 * appends later pages to it.
	 */
	private List<TorrentInfo> mListTorrent = new ArrayList<TorrentInfo>();
	private ListAdapter adapter;
	
	/**
	 * True from a load tap until message 1 has been handled on the UI thread.
	 */
	private boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(this);
		setContentView(R.layout.activity_main);
		listView = (TapToLoadListView) findViewById(R.id.listView);
		searchText = (EditText)findViewById(R.id.searchKey);
		
		/**
		 * 按钮
		 */
		findViewById(R.id.searchBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				 imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				 searchKey = searchText.getText().toString();
				 // A new search starts again from page 0, so the load taps that follow continue
				 // from page 1.
				 currentPage = 0;
	    		 if (searchKey == null || searchKey.length() == 0){
	    			 Toast.makeText(MainActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
	    		 }else {
	    			 try {
	    				 ProgressAsyncTask asyncTask=new ProgressAsyncTask();  
	    				 // The argument is handed to doInBackground but not read there; the task
	    				 // always fetches page 0.
	    				 asyncTask.execute(60000);  
	    			 } catch (Exception e) {
							e.printStackTrace();
					}
	    		 }
				
				
			}
		});
		listView.setonLoadListener(new OnLoadListener() {
			
			@Override
			public void onLoad() {
				
				// isLoading is set before the worker thread starts, so a second quick tap finds it set
				// and does not fetch the same page again.
				if (!isLoading) {
					isLoading = true;
					new Thread() {
						
						public void run() {
							// getTorrents bumps currentPage; the rows of a later page go with
							// message 1, which appends them on the UI thread and notifies the adapter.
							Message msg = new Message();
							msg.what = 1;
							// Message 1 appends msg.obj only when arg1 is above 0, because page 0
							// rows are already copied into mListTorrent by getTorrents itself.
							msg.arg1 = currentPage;
							msg.obj = getTorrents(msg.arg1);
							handler.sendMessage(msg);
						};
					}.start();
				}
				
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(MainActivity.this, TorrentActivity.class);
				// TorrentInfo is Serializable, so the whole row object travels in the intent under
				// the key TorrentActivity reads.
				intent.putExtra("torrent", mListTorrent.get(position));
				startActivity(intent);
				
			}
		});
	}
	/**
	 * Fetches one result page over the network and builds one TorrentInfo per title, then fills
	 * the other fields by index from parallel element lists. It runs on a background thread. A
	 * network or parse exception is printed, and the rows built so far are still returned and
	 * counted.
	 */
	private List<TorrentInfo> getTorrents(int pageNum){
		String key = null;
		List<TorrentInfo> listTorrent = new ArrayList<TorrentInfo>();
		try {
			// URL-encodes the query as UTF-8 so spaces and non-ASCII text form a valid query
			// string; for example "a b" becomes "a+b".
			key = URLEncoder.encode(searchKey,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.v("searchKey=", key);
		Log.v("Page=", pageNum + "");
		try {
			// The page number goes in the p parameter, and the request waits up to 30 seconds.
			Document doc = Jsoup.connect("http://btdigg.org/search?info_hash=&q=" + key + "&p=" + pageNum).timeout(30000).get();
			//获取标题
			Elements ListTitle = doc.getElementsByAttributeValue("class", "torrent_name");
			for (int i = 0; i < ListTitle.size(); i++) {
				Element element = ListTitle.get(i);
				String str = element.html();
				TorrentInfo torrent = new TorrentInfo();
				// Html.fromHtml turns the inner markup into plain text, dropping tags and decoding
				// entities.
				torrent.setTitle(Html.fromHtml(str).toString());
				listTorrent.add(torrent);
			}
			//获取内容
			Elements ListContent = doc.getElementsByClass("snippet");
			for (int i = 0; i < ListContent.size(); i++) {
				Element element = ListContent.get(i);
				String str = element.html();
				Log.v("内容1", str);
				str = Html.fromHtml(str).toString();
				Log.v("内容2", str);
				// The i-th snippet belongs to the i-th title.
				listTorrent.get(i).setContent(str);
			}
			//获取链接
			Elements ListLink = doc.getElementsByClass("ttth");
			for (int i = 0; i < ListLink.size(); i++) {
				Element element = ListLink.get(i);
				String str = element.html();
				// Each result has two ttth elements and only the first of each pair holds the
				// link, so element i maps to row i/2; for example, elements 4 and 5 both map to
				// row 2, and only element 4 is read.
				if (i%2 == 0) {
					// Cuts the link out of raw HTML: +6 skips the six characters of href=" and -2
					// drops the closing quote and the space before title=.
					int beginIndex = str.indexOf("href=") + 6;
					int endIndex = str.indexOf("title=") - 2;
					str = str.substring(beginIndex, endIndex);
					listTorrent.get(i/2).setLink(str);
				}
			}
			//获取大小、文件数、下载量等
			Elements ListAttr = doc.getElementsByClass("attr_val");
			for (int i = 0; i < ListAttr.size(); i++) {
				// Each result has six attr_val cells in a fixed order (size, file count,
				// downloads, added age, found age, isFalse), so i%6 picks the field and i/6 the
				// row; cell 13 is field 1 of row 2.
				int num = i%6;
				Element element = ListAttr.get(i);
				String str = element.html();
				String endStr = "";
				switch (num) {
				case 0:
					str = Html.fromHtml(str).toString();
					listTorrent.get(i/6).setSize(str);
					break;
				case 1:
					str = Html.fromHtml(str).toString();
					listTorrent.get(i/6).setFileNum(str);
					break;
				case 2:
					str = Html.fromHtml(str).toString();
					listTorrent.get(i/6).setDownNum(str);
					break;
				case 3:
					str = Html.fromHtml(str).toString();
					// Keeps the text before " day(s)" and appends a Chinese "days ago" suffix; an
					// age in other units (hours, minutes) is kept as it is.
					endStr = str.contains(" day") ? str.substring(0, str.indexOf(" day")) + "天前" : str;
					listTorrent.get(i/6).setTimeAdd(endStr);
					break;
				case 4:
					str = Html.fromHtml(str).toString();
					endStr = str.contains(" day") ? str.substring(0, str.indexOf(" day")) + "天前" : str;
					listTorrent.get(i/6).setTimeFind(endStr);
					break;
				case 5:
					str = Html.fromHtml(str).toString();
					listTorrent.get(i/6).setIsFalse(str);
					break;

				default:
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty page 0 sends nothing here, because onPostExecute reports it with message 3. An
		// empty later page shows a toast through message 5 and leaves currentPage unchanged, so
		// the next tap asks for the same page again.
		if (listTorrent == null || listTorrent.size() == 0) {
			if (pageNum > 0) {
				handler.sendEmptyMessage(5);
			}
		}else{
			// A new search (page 0) replaces the list object. The adapter is rebuilt in message 2,
			// so the old adapter keeps the old list until that happens. Later pages are appended
			// by message 1.
			if (pageNum == 0) {
				mListTorrent = new ArrayList<TorrentInfo>();
				mListTorrent.addAll(listTorrent);
			}
			currentPage++;
		}
		return listTorrent;
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = null;
        switch (id) {
            case DIALOG_KEY:
                dialog = new ProgressDialog(this);
                dialog.setMessage("获取数据中  请稍候...");
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                break;
        }
        return dialog;
    }
    
	/**
	 * Created with the activity on the main thread, so these cases run on the UI thread. Code 0
	 * clears the back-press flag, 1 ends a page load, 2 and 3 end a search, 4 shows the progress
	 * dialog and 5 reports an empty page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isExit = false;
				break;
			case 1:
				if (msg.arg1 > 0) {
					// msg.obj is the list getTorrents returned; when it is empty, addAll adds
					// nothing and only the footer resets.
					mListTorrent.addAll((List<TorrentInfo>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				listView.onLoadComplete();
				// Cleared only after the page is on screen, so the next load tap is accepted only
				// from this point on.
				isLoading = false;
				break;
			case 2:
				removeDialog(DIALOG_KEY);
				//设置适配器
				adapter = new ListAdapter(MainActivity.this, mListTorrent);
				listView.setAdapter(adapter);
				break;
			case 3:
				removeDialog(DIALOG_KEY);
				new AlertDialog.Builder(MainActivity.this).setTitle("搜索失败").setMessage("没有搜索到数据，请检查网络或重新尝试").setNegativeButton("确定", null).show();
				break;
			case 4:
				showDialog(DIALOG_KEY);
				break;
			case 5:
				Toast.makeText(MainActivity.this, "没有获取到数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Runs the first-page search: onPreExecute shows the dialog via message 4, doInBackground
	 * fetches page 0 off the main thread, and onPostExecute picks message 2 or 3 by whether any
	 * rows came back.
	 */
	class ProgressAsyncTask extends AsyncTask<Integer,Integer,List<TorrentInfo>>{  
		  
	    public ProgressAsyncTask() {  
	        super();  
	    }  
	  
	    @Override  
	    protected List<TorrentInfo> doInBackground(Integer... params) {  
	    	 return getTorrents(0);
	    }  
	  
	    @Override  
	    protected void onPostExecute(List<TorrentInfo> result) {  
	    	if (result == null || result.size() == 0) {
	    		handler.sendEmptyMessage(3);
	    	}else{
	    		handler.sendEmptyMessage(2);
	    	}
	    }  
	  
	    @Override  
	    protected void onPreExecute() {  
	    	handler.sendEmptyMessage(4);
	    }  
	  
	    @Override  
	    protected void onProgressUpdate(Integer... values) {
	    }  
	}
	/**
	 * Set by the first Back press and cleared two seconds later by message 0; a second press while
	 * it is set leaves the app.
	 */
	boolean isExit;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            exit();
            // Returning false after exit() skips the default Back handling, so the first press
            // does not finish the activity.
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    public void exit()
    {
        if(!isExit)
        {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再次点击返回键退出", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2000);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // The home screen is brought forward first, then the whole process ends.
            System.exit(0);
        }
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

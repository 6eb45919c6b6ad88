/*
 * A serializable record for one search result that holds every value as display text. MainActivity
 * fills it field by field while scraping and passes it to TorrentActivity as an intent extra,
 * which is why it implements Serializable. A field the scrape did not reach stays null.
 */
package org.midania;

import java.io.Serializable;

public class TorrentInfo implements Serializable{
	
	/**
	 * With an explicit id, recompiling the class does not change the id checked during
	 * deserialization.
	 */
	private static final long serialVersionUID = 2544733333261166583L;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 大小
	 */
	private String size;
	/**
	 * 文件数量
	 */
	private String fileNum;
	/**
	 * 下载量
	 */
	private String downNum;
	/**
	 * 添加时间
	 */
	private String timeAdd;
	/**
	 * 查看时间
	 */
	private String timeFind;
	/**
	 * Text of the sixth attr_val cell of a result, kept as scraped.
	 */
	private String isFalse;
	
	/**
	 * Set from the first ttth element of a result, and null when the page has no such element for
	 * it.
	 */
	private String link;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getFileNum() {
		return fileNum;
	}
	public void setFileNum(String fileNum) {
		this.fileNum = fileNum;
	}
	public String getDownNum() {
		return downNum;
	}
	public void setDownNum(String downNum) {
		this.downNum = downNum;
	}
	public String getTimeAdd() {
		return timeAdd;
	}
	public void setTimeAdd(String timeAdd) {
		this.timeAdd = timeAdd;
	}
	public String getTimeFind() {
		return timeFind;
	}
	public void setTimeFind(String timeFind) {
		this.timeFind = timeFind;
	}
	public String getIsFalse() {
		return isFalse;
	}
	public void setIsFalse(String isFalse) {
		this.isFalse = isFalse;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	
	
}

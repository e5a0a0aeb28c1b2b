/*
 * Plain data holder for one recording, with public fields and a toString that prints the main ones
 * in parentheses, comma-separated.
 */
package com.lenovo.recorder.model.bean;

public class Audio {
	public long id;
	public long createTime;
	public long updateTime;
	public String title;
	public long duration;
	public String path;
	public boolean isChecked = false;
	public boolean showDrop = false;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(id).append(",");
		sb.append(createTime).append(",");
		sb.append(updateTime).append(",");
		sb.append(title).append(",");
		// Integer division drops the remainder, so a duration of 2500 prints as 2.
		sb.append(duration/1000).append(",");
		sb.append(path);
		sb.append(")");
		return sb.toString();
	}
}

package com.galrorio.model;

/**
 * 版本检查接口（appupdate.jsp）的返回。ret is a string and "0" means success; verCode is the
 * newest version code as text, content the text of the update dialog and url the download address.
 */
public class NewVersionModel {
	private String ret;
	private String msg;
	private String verCode;
	private String content;
	private String url;

	public String getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getVerCode() {
		return verCode;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}

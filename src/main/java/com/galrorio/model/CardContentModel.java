package com.galrorio.model;

/**
 * 一张银行卡：编号、银行名称和卡号。Also the row type of CheckCardNoModel, which reads only
 * bankname.
 */
public class CardContentModel {
	private String id;
	private String bankname;
	private String bankno;

	public String getId() {
		return id;
	}

	public String getBankname() {
		return bankname;
	}

	public String getBankno() {
		return bankno;
	}
}

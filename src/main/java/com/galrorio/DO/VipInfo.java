/*
 * Read-only holder of one card level; all three values stay strings, so any numeric use of upgrade
 * needs parsing by the caller.
 */
package com.galrorio.DO;

import java.io.Serializable;

/**
 * 会员卡的一个等级：名称、折扣（如 "8.8折" 或 "全单8.8折"）和升级所需的累积消费（元）。
 */
public class VipInfo implements Serializable {
	private String seqname;
	private String seqdiscount;
	private String upgrade;

	public String getSeqname() {
		return seqname;
	}

	public String getSeqdiscount() {
		return seqdiscount;
	}

	public String getUpgrade() {
		return upgrade;
	}
}

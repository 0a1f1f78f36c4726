/*
 * Same three string fields as VipInfo, read-only and serializable; numbers such as upgrade must be
 * parsed by callers.
 */
package com.galrorio.model;

import java.io.Serializable;

/**
 * 我的会员卡的一个等级：名称、折扣和升级所需的累积消费（元）。
 */
public class MembershipCardLeverModel implements Serializable {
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

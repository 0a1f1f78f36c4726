package com.galrorio.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的会员卡（vipcard/uservipcard）的一张卡。Numbers such as uvcid, svcid and uvcamount are kept
 * as strings. gettime comes as "yyyy-MM-dd HH:mm:ss". EachLevelAdapter pairs each level with the
 * next one, so levels come in ascending order of upgrade.
 */
public class MembershipCardListModel implements Serializable {
	private String uvcid;
	private String svcid;
	private String shopname;
	private String logo2;
	private String svclogo;
	private String curname;
	private String curdiscount;
	private String etime;
	private String uvcamount;
	private String uvcvipnum;
	private String uvccardno;
	private String uvcbankname;
	private String gettime;
	private ArrayList<MembershipCardLeverModel> levels = new ArrayList<MembershipCardLeverModel>();

	public String getUvcid() {
		return uvcid;
	}

	public String getSvcid() {
		return svcid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getLogo2() {
		return logo2;
	}

	public String getSvclogo() {
		return svclogo;
	}

	public String getCurname() {
		return curname;
	}

	public String getCurdiscount() {
		return curdiscount;
	}

	public String getEtime() {
		return etime;
	}

	public String getUvcamount() {
		return uvcamount;
	}

	public String getUvcvipnum() {
		return uvcvipnum;
	}

	public String getUvccardno() {
		return uvccardno;
	}

	public String getUvcbankname() {
		return uvcbankname;
	}

	public String getGettime() {
		return gettime;
	}

	public ArrayList<MembershipCardLeverModel> getLevels() {
		return levels;
	}
}

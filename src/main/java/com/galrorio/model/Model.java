package com.galrorio.model;

/**
 * 接口返回的公共部分：ret 为 0 表示成功，否则 msg 是要显示的错误信息。
 * ret is an int here; the replies read with a string ret (CommModel, NewVersionModel,
 * BindCouponModel) do not extend this class.
 */
public class Model {
	private int ret;
	private String msg;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}

package com.galrorio.model;

/**
 * 绑定银行卡接口（user/add/addcard）的返回：只有 ret 和 msg。
 */
public class BindInfoModel extends Model {
}

package com.galrorio.model;

/**
 * 删除银行卡接口（user/delete/delcard）的返回：只有 ret 和 msg。
 */
public class MyBindBankCardModel extends Model {
}

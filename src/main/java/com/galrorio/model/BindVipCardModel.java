package com.galrorio.model;

/**
 * 领取会员卡接口（vipcard/addvipcard）的返回：只有 ret 和 msg。
 */
public class BindVipCardModel extends Model {
}

package com.galrorio.model;

/**
 * 未登录领取优惠券接口（user/add/addcoupon2）的返回：只有 ret 和 msg。
 */
public class BindCardModel extends Model {
}

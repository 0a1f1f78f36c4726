package com.galrorio.model;

/**
 * 修改资料接口（user/update/updateuser）的返回：只有 ret 和 msg。
 */
public class MyInfoModel extends Model {
}

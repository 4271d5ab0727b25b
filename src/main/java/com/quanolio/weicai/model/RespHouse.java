/*
 * Response whose payload is a single HouseInfo; RespHouseList carries a list of them.
 */
package com.quanolio.weicai.model;

public class RespHouse extends BaseResp<HouseInfo>{

}

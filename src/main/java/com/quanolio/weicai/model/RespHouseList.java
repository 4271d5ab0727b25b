/*
 * Response whose payload is a list of HouseInfo, the list form of RespHouse.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class RespHouseList extends BaseResp<List<HouseInfo>>{

}

package in.dormeno.model.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The app config that the API serves, kept with the keys it comes with.
 */
public class Config extends JSONObject {
}

package com.mirevio.pad.net.callback;

import com.mirevio.pad.net.entity.JsonEntity;

/**
 * 对请求返回的数据,进行实体转化后的回调接口类
 */
public abstract class EntityCallback<T extends JsonEntity> {

	/** 获取返回数据成功 */
	public abstract void onSuccess(T entity);

	/** 从缓存中获取数据成功 */
	public void onCache(T entity) {

	}

	/** 即将开始获取数据 */
	public void onStart() {

	}

	/** 获取数据失败 */
	public void onError(int statusCode, String message) {

	}
	
	/** 获取数据失败 */
	public void onFailure(int statusCode, String message,Throwable error){
		
	}

	/** 获取数据结束 */
	public void onFinish() {

	}

}

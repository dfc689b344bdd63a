/*
 * Receives a task's outcome: start, transport failure, parsed result as Object, or a
 * server-reported error Response.
 */
package com.milaren.kuaidian.task.base;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.util.Response;

public interface ICallback {

	void onStart();

	void onFailure(HttpException error, String msg);

	void onDataSuccess(Object obj);

	void onDataError(Response resultJsonObject);
}

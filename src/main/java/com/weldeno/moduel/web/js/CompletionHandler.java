/*
 * Generic callback a bridge method uses to hand results back, either finished or partway through.
 */
package com.weldeno.moduel.web.js;

public interface CompletionHandler<T> {
	void complete();

	void complete(T param);

	void setProgressData(T param);
}

/*
 * Relays a request's outcome to its fragment as task message 0 carrying the response, or as
 * message 1 with null data when the request fails.
 */
package com.qualalio.gongyiguo.fragment;

class FragmentRequestCallback extends com.qualalio.gongyiguo.base.RequestCallback {
	final BaseFragment fragment;
	FragmentRequestCallback(BaseFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onSuccess(String response) {
		fragment.sendTaskMessage(0, getTask(), response);
	}

	@Override
	public void onError(String msg) {
		fragment.sendTaskMessage(1, getTask(), null);
	}

}

/*
 * Switches a layout between three sibling views (loading, failed and loaded) according to whether
 * a client configuration arrives, for fragments that subclass it. A callback is registered with
 * UserVoice in onActivityCreated and unregistered in reset. The callback receives either a config
 * or null. On a config it shows the loaded view and then hands the config to the subclass through
 * onClientConfigLoaded.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.ClientConfig;

public abstract class ClientConfigCheckFragment extends UserVoiceBaseFragment {

	/**
	 * Holding a single instance lets reset unregister the same object that onActivityCreated
	 * registered.
	 */
	private UserVoice.ClientConfigUpdateCallback mClientConfigCallback = new UserVoice.ClientConfigUpdateCallback() {
		@Override
		public void callback(ClientConfig config) {
			// A null config counts as a failed load, so the subclass hook is not called.
			if(config == null){
                updateLayoutView(ClientConfigLoadingStatus.FAILED);
			}else{
                updateLayoutView(ClientConfigLoadingStatus.LOADED);
                // Runs after the loaded view is made visible, so the subclass fills a view that is
                // already shown.
                onClientConfigLoaded(config);
            }
		}
	};

	protected abstract void onClientConfigLoaded(final ClientConfig config);

    enum ClientConfigLoadingStatus{
        LOADING,LOADED,FAILED;
    }

    private void updateLayoutView(ClientConfigLoadingStatus status){
        View loadingView = findViewById(R.id.uf_sdk_clientconfig_loading);
        View failedView =findViewById(R.id.uf_sdk_clientconfig_failed);
        View loadedView =findViewById(R.id.uf_sdk_clientconfig_loaded);
        // If the layout lacks any one of the three views, no visibility changes at all, rather
        // than leaving a partial mix.
        if(loadingView == null || failedView == null || loadedView == null)return;
        switch(status){
            case LOADING:
                loadingView.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                loadedView.setVisibility(View.GONE);
                break;
            case FAILED:
                loadingView.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
                loadedView.setVisibility(View.GONE);
                break;
            case LOADED:
                loadingView.setVisibility(View.GONE);
                failedView.setVisibility(View.GONE);
                loadedView.setVisibility(View.VISIBLE);
                break;
            default:break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserVoice.registerClientConfigUpdateCallback(mClientConfigCallback);
    }

    @Override
    protected void reset() {
        UserVoice.unregisterClientConfigUpdateCallback(mClientConfigCallback);
    }
}

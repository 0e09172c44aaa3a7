/*
 * Initializes the Parse SDK once per process, with an application id, a client key and a server
 * URL read from a string resource.
 */
package com.obsavik.hps;

import android.app.Application;

import com.parse.Parse;

public class MainApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY")
				.server(getString(R.string.parse_server_url))
				.build());
	}
}

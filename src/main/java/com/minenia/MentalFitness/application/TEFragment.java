/*
 * Base fragment that ties a ServiceConnector binding to the fragment's started period. It binds in
 * onStart and unbinds in onStop while mConnectToService is true. Connect and disconnect callbacks
 * are forwarded to the empty onServiceConnected and onServiceDisconnected hooks that subclasses
 * override.
 */
package com.minenia.MentalFitness.application;

import android.app.Fragment;
import android.os.Bundle;

import com.minenia.MentalFitness.services.ServiceConnector;
import com.minenia.MentalFitness.services.TEService;

public class TEFragment extends Fragment {
	private ServiceConnector mServiceConnector;
	private ServiceConnector.ServiceConnectorListener mServiceConnectorListener = new ServiceConnector.ServiceConnectorListener() { 
		@Override
		public void onServiceConnected() {
			TEFragment.this.onServiceConnected(mServiceConnector.getService());
		}

		@Override
		public void onServiceDisconnected() {
			TEFragment.this.onServiceDisconnected();
		}
	};
	
	private boolean mConnectToService = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built with the application context in onCreate, so the connector exists before onStart
		// tries to bind.
		mServiceConnector = new ServiceConnector(getActivity().getApplicationContext(), mServiceConnectorListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (mConnectToService) {
			mServiceConnector.doBindService();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (mConnectToService) {
			mServiceConnector.doUnbindService();
		}
	}
	
	protected void onServiceConnected(TEService service) {}
	protected void onServiceDisconnected() {}
	
	/**
	 * Turning binding off unbinds at once; turning it back on waits for the next onStart to bind.
	 */
	protected void setConnectToService(boolean value) {
		if (value != mConnectToService) {
			mConnectToService = value;
			
			if (!mConnectToService) {
				mServiceConnector.doUnbindService();
			}
		}
	}
}

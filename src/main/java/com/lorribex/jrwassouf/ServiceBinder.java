package com.lorribex.jrwassouf;

import android.app.Service;
import android.os.Binder;

/** Hands a bound client the service itself; only for clients in the same process. */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}

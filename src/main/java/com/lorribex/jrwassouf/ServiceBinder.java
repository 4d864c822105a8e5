package com.lorribex.jrwassouf;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a bound service hands to clients in its own process: it gives them the service
 * itself, which they cast to the service's class.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}

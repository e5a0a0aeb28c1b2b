/*
 * Binds annotated fields of a host object to views by reflection. loadFields must run first: it
 * scans the host's fields up to the given end class and caches, for each InjectView annotation,
 * the field and any named click method. injectView can then run many times, each time finding
 * views through the supplied FindViewMethod, assigning them to the fields and attaching click
 * listeners that invoke the cached method on the host.
 */
package com.lenovo.recorder.ui;

import android.text.TextUtils;
import android.view.View;

import com.lenovo.common.util.CollectionUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.ReflectionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ViewInjection {

	public interface FindViewMethod{
		View findViewById(int resid);
	}
	
	/**
	 * Both maps are keyed by the annotation instance of each field.
	 */
	private HashMap<InjectView, Field> mAllViews = new HashMap<InjectView, Field>();
	private HashMap<InjectView, Method> mAllClickMethod = new HashMap<InjectView, Method>();
	
	private Object mHost;
	private Class<?> mEndClass;
	
	public ViewInjection(Object host, Class<?> endSuperClass) {
		this.mHost = host;
		this.mEndClass = endSuperClass;
	}
	
	public void loadFields(){
		Field[] fields = ReflectionUtil.getAllFields(mHost.getClass(), mEndClass);
		if(!CollectionUtil.isEmpty(fields)){
			for(Field field : fields){
				InjectView inject = field.getAnnotation(InjectView.class);
				if (inject != null) {
					// Ids of zero or less are skipped, so a click method loaded for such a field
					// is never attached.
					if(inject.id() > 0){
						mAllViews.put(inject, field);
					}
					if(!TextUtils.isEmpty(inject.click())){
						try {
							// Finds only parameterless methods declared by the host's own runtime
							// class; any other name is logged and skipped.
							Method method = mHost.getClass().getDeclaredMethod(inject.click());
							method.setAccessible(true);
							mAllClickMethod.put(inject, method);
						} catch (NoSuchMethodException e) {
							LogUtil.error(getClass(), "loadViews", e);
						} 
					}
				}
			}
		}
	}
	
	public void injectView(FindViewMethod findMethod){
		if(!CollectionUtil.isEmpty(mAllViews)){
			for(InjectView inject : mAllViews.keySet()){
				View view = findMethod.findViewById(inject.id());
				// A missing view leaves the field as it was and adds no click listener.
				if(view != null){
					Field field = mAllViews.get(inject);
					field.setAccessible(true);
					try {
						field.set(mHost, view);						
					} catch (Exception e) {
						LogUtil.error(getClass(), "injectView", e);
					}
					final Method click = mAllClickMethod.get(inject);
					if (click != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									click.invoke(mHost);
								} catch (Exception e) {
									LogUtil.error(getClass(), "injectView", e);
								}
							}
						});
					}
				}
			}
		}
	}
}

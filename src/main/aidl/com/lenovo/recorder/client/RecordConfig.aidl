package com.lenovo.recorder.client;

parcelable RecordConfig;

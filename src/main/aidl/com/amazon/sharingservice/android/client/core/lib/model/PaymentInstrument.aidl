package com.amazon.sharingservice.android.client.core.lib.model;

parcelable PaymentInstrument;

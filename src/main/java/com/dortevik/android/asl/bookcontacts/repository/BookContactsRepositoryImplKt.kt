package com.dortevik.android.asl.bookcontacts.repository

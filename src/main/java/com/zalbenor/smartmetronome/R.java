package com.zalbenor.smartmetronome;

public final class R {}

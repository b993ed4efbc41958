// Stand-in for the analytics library's custom event: submitted events are recorded in memory.
package com.transsion.athenacust;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AthenaCust {
    public static final List<String> submitted = new ArrayList<>();
    private final String event;
    private Bundle params;

    public AthenaCust(String event, int tid) {
        this.event = event;
    }

    public AthenaCust trackCommon(Bundle params, Bundle extra) {
        this.params = params;
        return this;
    }

    public void submit() {
        submitted.add(event + " " + params);
    }
}

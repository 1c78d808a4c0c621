/*
 * Runs on the main looper and passes task messages on to the service's listeners: what=2 hands the
 * result list to each page listener, and what=3 refreshes each state listener.
 */
package com.zenvibex.minuum.service;

import android.os.Handler;
import android.os.Message;

import com.zenvibex.core.util.PagesCallback;

import java.util.List;

class ServiceCallback implements Handler.Callback {
    final DisambiguationService service;

    ServiceCallback(DisambiguationService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 2: //Notify page listeners
                List pageResults = null;
                // A message with no object reaches listeners as a null list.
                if(msg.obj != null)
                    pageResults = (List) msg.obj;

                for(PagesCallback listener: (List<PagesCallback>) service.listeners){
                    listener.onPagesLoaded(pageResults);
                }
                break;
            case 3:
                for(StateListener stateListener: (List<StateListener>) service.stateListeners){
                    stateListener.refresh();
                }
                break;
        }
        // Returning true for every code, unknown ones included, marks the message as handled.
        return true;
    }
}

package com.talvenix.mss.event;

/**
 * Asks MainActivity to refresh its page: 1 loads the login page, 2 reloads.
 */
public class FreshEvent {
    private int page_flag;

    public int getPage_flag() {
        return page_flag;
    }

    public void setPage_flag(int page_flag) {
        this.page_flag = page_flag;
    }
}

/*
 * Carries one session log record as strings. ApplicationSessionListener reads it from the session
 * attribute RemoteInfo, overwrites its id and logtype, and inserts the six constructor fields into
 * JF_LOG. startdate and enddate can be set only through their setters, and toString leaves them
 * out.
 */
package com.jallarex.framework.dto;

public class SystemLogDto {

    private String id;

    private String logincode;

    private String ip;

    private String browsertype;

    private String systemtype;

    private String logtype;

    private String startdate;

    private String enddate;

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setLogincode(String logincode) {
        this.logincode = logincode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogincode() {
        return logincode;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBrowsertype() {
        return browsertype;
    }

    public void setBrowsertype(String browsertype) {
        this.browsertype = browsertype;
    }

    public String getSystemtype() {
        return systemtype;
    }

    public void setSystemtype(String systemtype) {
        this.systemtype = systemtype;
    }

    public String getLogtype() {
        return logtype;
    }

    public void setLogtype(String logtype) {
        this.logtype = logtype;
    }



    /**
     * Fills every field except startdate and enddate, which stay null until their setters are
     * called.
     */
    public SystemLogDto(String id,
                        String logincode,
                        String ip,
                        String browsertype,
                        String systemtype,
                        String logtype) {
        this.id = id;
        this.logincode = logincode;
        this.ip = ip;
        this.browsertype = browsertype;
        this.systemtype = systemtype;
        this.logtype = logtype;
    }

    @Override
    public String toString() {
        // Prints only the six constructor fields, and a null field appears as the text null.
        return "SystemLogDto [id=" + id + ", logincode=" + logincode + ", ip=" + ip + ", browsertype=" + browsertype + ", systemtype=" + systemtype + ", logtype=" + logtype + "]";
    }

    /**
     * Leaves all eight fields null, so callers fill them through the setters.
     */
    public SystemLogDto() {
        super();
    }


}

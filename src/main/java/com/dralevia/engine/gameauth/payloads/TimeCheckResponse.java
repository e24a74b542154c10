/*
 * Holds fifteen string values from a time-check reply, each with a plain getter and no setter.
 * Every field starts as the empty string, so a value that is never assigned reads as empty rather
 * than null.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;

public class TimeCheckResponse extends GameAuthBaseResponse {

    /**
     * Field names are used exactly as they stand, and getters follow them with underscores kept;
     * for example, u_cs_tm is read by getU_cs_tm.
     */
    private String u_cs_tm = "";
    private String auth_handshake_p1 = "";
    private String auth_handshake_p2 = "";
    private String entropic_loss_coeff = "";
    private String uid_3d92ab6e = "";
    private String qnt_ovrhd = "";
    private String spctr_dsp = "";
    private String cs_lat = "";
    private String lmb_idx = "";
    private String bstrm_rfr = "";
    private String fx_cvg = "";
    private String cscd_gn = "";
    private String in_noise_fl = "";
    private String proc_thread_cnt = "";
    private String sys_uptime_server_time = "";

    /**
     * Each getter returns the stored string as is. None of them converts or parses the text.
     */
    public String getU_cs_tm() {
        return u_cs_tm;
    }

    public String getAuth_handshake_p1() {
        return auth_handshake_p1;
    }

    public String getAuth_handshake_p2() {
        return auth_handshake_p2;
    }

    public String getEntropic_loss_coeff() {
        return entropic_loss_coeff;
    }

    public String getUid_3d92ab6e() {
        return uid_3d92ab6e;
    }

    public String getQnt_ovrhd() {
        return qnt_ovrhd;
    }

    public String getSpctr_dsp() {
        return spctr_dsp;
    }

    public String getCs_lat() {
        return cs_lat;
    }

    public String getLmb_idx() {
        return lmb_idx;
    }

    public String getBstrm_rfr() {
        return bstrm_rfr;
    }

    public String getFx_cvg() {
        return fx_cvg;
    }

    public String getCscd_gn() {
        return cscd_gn;
    }

    public String getIn_noise_fl() {
        return in_noise_fl;
    }

    public String getProc_thread_cnt() {
        return proc_thread_cnt;
    }

    public String getSys_uptime_server_time() {
        return sys_uptime_server_time;
    }
}

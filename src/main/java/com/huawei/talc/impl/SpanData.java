package com.huawei.talc.impl;

import com.huawei.talc.bean.BinaryAnnotation;
import com.huawei.talc.bean.TalcData;

import java.util.ArrayList;
import java.util.List;

/**
 * Talc trace Data<br>
 */

public class SpanData {

    // server publish: sr ss ; client publish:cs cr
    protected boolean isClientFlag;

    protected long traceId;

    protected long traceIdHigh;

    protected long id;

    /**
     * Zero means the span has no parent, and the Zipkin form then writes no parent id.
     */
    private long parentId;

    /**
     * The Zipkin form reports the field between the first and second ':' as the instance, so a
     * name without ':' makes that conversion throw.
     */
    private String name = null;

    /**
     * Protocol code: 1 is HTTP, 2 is REDIS, 3 and 4 are MYSQL and 5 is TCP. Any other value is
     * reported as UNKNOWN.
     */
    private short type;

    /**
     * For HTTP spans this, not name, becomes the span name and the "name" tag.
     */
    private String append = null;

    private String ip = null;

    private int port;

    /**
     * Milliseconds since the epoch, like end. The Zipkin form multiplies both by 1000 to get
     * microseconds.
     */
    private long begin;

    /**
     * Set from System.nanoTime, so it orders spans within one JVM only and is not a wall-clock
     * time.
     */
    private long seqno;

    private long end;

    /**
     * True means success. The Zipkin "result" tag writes "0" for true and "1" for false.
     */
    private boolean result;

    private int resultCode;

    private String env = null;

    private String stage = null;

    private String business = null;

    private String path = null;

    private List<BinaryAnnotation> extinfo = null;

    private List<String> refTraceId = null;

    private boolean isAsyncFlag = false;

    public SpanData(boolean isClient) {
        this.isClientFlag = isClient;

    }

    /**
     * @return the traceId
     */
    public long getTraceId() {
        return traceId;
    }

    /**
     * @param traceId the traceId to set
     */
    public void setTraceId(long traceId) {
        this.traceId = traceId;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the client
     */
    public boolean isClient() {
        return isClientFlag;
    }

    /**
     * @param isClient the client flag to set
     */
    public void setClient(boolean isClient) {
        this.isClientFlag = isClient;
    }

    /**
     * @return the parentId
     */
    public long getParentId() {
        return parentId;
    }

    /**
     * @param parentId the parentId to set
     */
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the type
     */
    public short getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(short type) {
        this.type = type;
    }

    /**
     * @return the append
     */
    public String getAppend() {
        return append;
    }

    /**
     * @param append the append to set
     */
    public void setAppend(String append) {
        this.append = append;
    }

    /**
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * @param ip the ip to set
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port the port to set
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the begin
     */
    public long getBegin() {
        return begin;
    }

    /**
     * @param begin the begin to set
     */
    public void setBegin(long begin) {
        this.begin = begin;
    }

    /**
     * @return the extinfo
     */
    public List<BinaryAnnotation> getExtinfo() {
        return extinfo;
    }

    /**
     * @param extinfo the extinfo to set
     */
    public void setExtinfo(List<BinaryAnnotation> extinfo) {
        this.extinfo = extinfo;
    }

    /**
     * @return the refTraceId
     */
    public List<String> getRefTraceId() {
        return refTraceId;
    }

    /**
     * @param refTraceId the refTraceId to set
     */
    public void setRefTraceId(List<String> refTraceId) {
        // A null or empty list is ignored and the ids already held stay as they are. This setter
        // can replace the ids but never clear them.
        if (null == refTraceId || refTraceId.size() == 0) {
            return;
        }
        if (null == this.refTraceId) {
            this.refTraceId = new ArrayList<String>();
        }
        // The ids are copied into this object's own list, so later changes to the caller's list do
        // not show here. The list is created once and then reused.
        this.refTraceId.clear();
        this.refTraceId.addAll(refTraceId);
    }

    /**
     * @return the end
     */
    public long getEnd() {
        return end;
    }

    /**
     * @param end the end to set
     */
    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * @return the result
     */
    public boolean getResult() {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * @return the resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * @param resultCode the resultCode to set
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return the isAsync
     */
    public boolean isAsync() {
        return isAsyncFlag;
    }

    /**
     * @param isAsync the isAsync to set
     */
    public void setAsync(boolean isAsync) {
        this.isAsyncFlag = isAsync;
    }

    public long getSeqno() {
        return seqno;
    }

    public void setSeqno(long seqno) {
        this.seqno = seqno;
    }

    /**
     * @return the env
     */
    public String getEnv() {
        return env;
    }

    /**
     * @param env the env to set
     */
    public void setEnv(String env) {
        this.env = env;
    }

    /**
     * @return the stage
     */
    public String getStage() {
        return stage;
    }

    /**
     * @param stage the stage to set
     */
    public void setStage(String stage) {
        this.stage = stage;
    }

    /**
     * @return the business
     */
    public String getBusiness() {
        return business;
    }

    /**
     * @param business the business to set
     */
    public void setBusiness(String business) {
        this.business = business;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the traceIdHigh
     */
    public long getTraceIdHigh() {
        return traceIdHigh;
    }

    /**
     * @param traceIdHigh the traceIdHigh to set
     */
    public void setTraceIdHigh(long traceIdHigh) {
        this.traceIdHigh = traceIdHigh;
    }

    public TalcData toTalcData() {
        return SpanTalDataUtil.toTalcData(this);
    }

    public String toZipkinData() {
        return SpanZipkinDataUtil.formToZipkin(this);
    }

    /**
     * Resets the span so the object can be reused. Strings become "" rather than null, and the
     * lists are emptied but kept.
     */
    public void clean() {
        this.id = 0L;
        this.traceId = 0L;
        this.traceIdHigh = 0L;
        this.parentId = 0L;
        this.name = "";
        this.type = 0;
        this.append = "";
        this.ip = "";
        this.port = 0;
        this.begin = 0L;
        this.env = "";
        this.stage = "";
        this.business = "";
        this.path = "";

        if (this.extinfo != null) {
            this.extinfo.clear();
        }

        if (this.refTraceId != null) {
            this.refTraceId.clear();
        }
        // seqno, resultCode and the async and client flags are left as they are, so whoever reuses
        // the object must set them again.
        this.end = 0L;
        this.result = false;
    }

}

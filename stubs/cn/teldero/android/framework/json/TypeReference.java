/*
 * Decompiled with CFR 0.152.
 */
package cn.teldero.android.framework.json;

public class TypeReference<T>
extends com.alibaba.fastjson.TypeReference<T> {
    protected TypeReference() {
    }
}

// Stand-in for the live plugin SDK's init callback (nothing in the project calls or implements its methods).
package com.bytedance.android.live.base.api;

public interface ILiveInitCallback {
}

/*
 * Callbacks a lock scene sends to its listeners when it is shown, destroyed and finished by the
 * user.
 */
package com.business.scene.scenes.lock;

public interface LockSceneListener {

    /**
     * 场景显示
     */
    void onSceneShow();

    /**
     * 场景销毁
     */
    void onSceneDestroy();

    /**
     * 场景完成，用户操作逻辑完成
     */
    void onSceneFinish();
}

/*
 * Declares an empty package-private class with no declared members.
 */
package com.business.scene.scenes.lock.lock;

class LockPlaceholderE {}

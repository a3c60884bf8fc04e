package com.tencent.mbox.cp;

/**
 * Stand-in for the platform client's result callback (see MBoxClient): the game implements it to
 * learn how an upload went.
 */
public interface InfoListener {
    void notify(int operation, ResponseInfo info);
}

/*
 * Executor task that takes one queued tag operation under the queue lock, then sends or stores it
 * after releasing the lock.
 */
package com.at;

/**
 * 数据库存储的历史数据，与当前数据发送栈操作类。
 */
class ATTagPopStackRunnable implements Runnable {
	final ATTag owner;

	ATTagPopStackRunnable(ATTag owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ATTagOperation operation = null;
        synchronized (owner.mThingsToLoad) {
        	if (!owner.mThingsToLoad.empty()) {
        		// New operations are inserted at index 0 and pop takes the last element, so the
        		// oldest operation goes first.
        		operation = (ATTagOperation) owner.mThingsToLoad.pop();
        	}
        }

        if (operation != null) {
            owner.runSendOrSaveHits(operation);
        }
    }
}

/*
 * Pairs a thread type with a review meta id, both plain ints with no validation.
 */
package com.calvidor.littlehome.event;

public class ThreadUploadCompleteEvent {
    public int thread_type;
    public int review_meta_id;
    public ThreadUploadCompleteEvent(int thread_type, int review_meta_id) {
        this.thread_type = thread_type;
        this.review_meta_id = review_meta_id;
    }
}

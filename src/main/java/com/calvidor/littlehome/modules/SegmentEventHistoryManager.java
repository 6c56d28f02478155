/*
 * Keeps one eagerly created, process-wide list of event properties; the list is public and
 * mutable, and nothing here enforces MAX_HISTORY_COUNT.
 */
package com.calvidor.littlehome.modules;

import com.calvidor.littlehome.helper.CustomProperties;

import java.util.ArrayList;

public class SegmentEventHistoryManager {
  private static SegmentEventHistoryManager segmentEventHistoryManager = new SegmentEventHistoryManager();
  public ArrayList<CustomProperties> segmentEventHistory = new ArrayList<>();
  public static final int MAX_HISTORY_COUNT = 5;

  private SegmentEventHistoryManager() {

  }

  public static SegmentEventHistoryManager getInstance() {
    return segmentEventHistoryManager;
  }
}

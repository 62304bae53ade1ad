/*
 * Stand-in for Cloud Firestore (not served on the registries here). A query really orders (by a
 * field, leaving out documents without it; else by document ID) and limits. A snapshot listener
 * first gets the matching documents, all as ADDED, then an event at each change of its result.
 * Events and get() answers come on the UI thread.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Each query holds one ordering field and one limit, and it reruns over the in-memory store on
 * every call.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore mFirestore;
    final String mPath;
    private final String mOrderField;
    private final Direction mDirection;
    private final long mLimit;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction, long limit) {
        mFirestore = firestore;
        mPath = path;
        mOrderField = orderField;
        mDirection = direction;
        mLimit = limit;
    }

    public Query orderBy(String field, Direction direction) {
        // This replaces any earlier ordering, where Firestore would add it as a further sort key.
        return new Query(mFirestore, mPath, field, direction, mLimit);
    }

    public Query limit(long limit) {
        return new Query(mFirestore, mPath, mOrderField, mDirection, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = run();
        return Task.forResult(new QuerySnapshot(documents, diff(new ArrayList<QueryDocumentSnapshot>(), documents)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return mFirestore.listen(this, listener);
    }

    /** The documents this query matches now, in its order. */
    @SuppressWarnings("unchecked")
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> documents = new ArrayList<QueryDocumentSnapshot>();
        for (Map.Entry<String, Map<String, Object>> entry : mFirestore.documents(mPath).entrySet()) {
            if (mOrderField == null || entry.getValue().get(mOrderField) != null) {
                documents.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        if (mOrderField != null) {
            Comparator<QueryDocumentSnapshot> byField = new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    Object x = a.mData.get(mOrderField);
                    Object y = b.mData.get(mOrderField);
                    if (x instanceof Number && y instanceof Number) {
                        return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                    }
                    // Values of different types, other than two numbers, throw ClassCastException
                    // here; Firestore instead orders mixed types by their type.
                    return ((Comparable<Object>) x).compareTo(y);
                }
            };
            // Ties keep ascending ID order even when descending, since the sort is stable;
            // Firestore breaks ties by ID in the query's direction.
            Collections.sort(documents, mDirection == Direction.DESCENDING ? Collections.reverseOrder(byField) : byField);
        }
        if (mLimit >= 0 && documents.size() > mLimit) {
            documents = new ArrayList<QueryDocumentSnapshot>(documents.subList(0, (int) mLimit));
        }
        return documents;
    }

    static List<DocumentChange> diff(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        List<DocumentChange> changes = new ArrayList<DocumentChange>();
        List<String> beforeIds = new ArrayList<String>();
        List<String> afterIds = new ArrayList<String>();
        for (QueryDocumentSnapshot document : before) {
            beforeIds.add(document.getId());
        }
        for (QueryDocumentSnapshot document : after) {
            afterIds.add(document.getId());
        }
        for (QueryDocumentSnapshot document : before) {
            if (!afterIds.contains(document.getId())) {
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, document));
            }
        }
        for (QueryDocumentSnapshot document : after) {
            if (!beforeIds.contains(document.getId())) {
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
            }
        }
        return changes;
    }
}

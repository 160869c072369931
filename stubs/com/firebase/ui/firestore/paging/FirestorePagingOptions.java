// Stand-in for FirebaseUI's FirestorePagingOptions: query, paging config and model class of a FirestorePagingAdapter.
package com.firebase.ui.firestore.paging;

import androidx.paging.PagedList;

import com.google.firebase.firestore.Query;

public class FirestorePagingOptions<T> {

    final Query query;
    final PagedList.Config config;
    final Class<T> modelClass;
    // kept as given; there is no lifecycle library here, the screens call startListening themselves
    final Object lifecycleOwner;

    private FirestorePagingOptions(Builder<T> builder) {
        query = builder.query;
        config = builder.config;
        modelClass = builder.modelClass;
        lifecycleOwner = builder.lifecycleOwner;
    }

    public static class Builder<T> {
        private Query query;
        private PagedList.Config config;
        private Class<T> modelClass;
        private Object lifecycleOwner;

        public Builder<T> setQuery(Query query, PagedList.Config config, Class<T> modelClass) {
            this.query = query;
            this.config = config;
            this.modelClass = modelClass;
            return this;
        }

        public Builder<T> setLifecycleOwner(Object owner) {
            this.lifecycleOwner = owner;
            return this;
        }

        public FirestorePagingOptions<T> build() {
            return new FirestorePagingOptions<>(this);
        }
    }
}

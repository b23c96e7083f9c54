/*
 * Base presenter that builds its own model by reflection: the constructor finds the model class
 * among the subclass's type arguments and creates it. attachView passes the view on to the model,
 * so the answers the model dispatches reach the same view. obtain keeps one presenter per class in
 * a view's cache.
 */
package com.valnorex.basiclib.mvp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Joins a view to its model. The model's class is the presenter's model type argument; a presenter
 * declared without one has no model.
 */
public class Presenter<M extends BaseModel, V extends BaseView> {

    private final M model;
    private V view;

    @SuppressWarnings("unchecked")
    public Presenter() {
        Class<?> modelClass = findTypeArgument(getClass(), BaseModel.class);
        // Example: a class declared as extends Presenter<PayModel, SomeView> gets a new PayModel.
        // The model class needs a no-argument constructor that this class can call.
        model = modelClass == null ? null : (M) newInstance(modelClass);
    }

    public void attachView(V view) {
        this.view = view;
        if (model != null) model.attachView(view);
    }

    public M getModel() {
        return model;
    }

    public V getView() {
        return view;
    }

    /**
     * The presenter of the given class from a view's cache, made and attached to the view on first
     * use.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Presenter> T obtain(Map<Class<?>, Presenter> cache, Class<T> cls, BaseView view) {
        Presenter presenter = cache.get(cls);
        // Only a new presenter is attached; a cached one keeps the view it was made with.
        if (presenter == null) {
            presenter = (Presenter) newInstance(cls);
            presenter.attachView(view);
            cache.put(cls, presenter);
        }
        return (T) presenter;
    }

    /**
     * The first class type argument, assignable to bound, met while walking up cls's generic
     * superclasses; null when there is none.
     */
    public static Class<?> findTypeArgument(Class<?> cls, Class<?> bound) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            // Levels without type arguments are skipped, and so are arguments that are type
            // variables. This lets the concrete class be named at any level of the hierarchy.
            if (!(type instanceof ParameterizedType)) continue;
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (argument instanceof Class && bound.isAssignableFrom((Class<?>) argument)) {
                    return (Class<?>) argument;
                }
            }
        }
        return null;
    }

    private static Object newInstance(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Any failure, such as a missing constructor, becomes an IllegalStateException naming
            // the class.
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }
}

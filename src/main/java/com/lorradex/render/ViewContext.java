package com.lorradex.render;

/** The view a template is asked for; templates that choose by index alone ignore it. */
public class ViewContext {
}

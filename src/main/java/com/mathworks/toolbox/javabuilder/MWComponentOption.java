package com.mathworks.toolbox.javabuilder;

/**
 * An option that can be passed to the {@link MWComponentOptions} constructor.
 */
public interface MWComponentOption
{
    /**
     * Applies this option to the given options.
     *
     * @param options the options to change
     */
    void apply(MWComponentOptions options);
}

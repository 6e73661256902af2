/*
 * Empty model of the story screen, built without arguments and holding no state.
 */
package com.pritavik.chatstories.StoryScreen.model;

public class StoryScreenModel implements IStoryScreenModel
{
    public StoryScreenModel()
    {
    }
}

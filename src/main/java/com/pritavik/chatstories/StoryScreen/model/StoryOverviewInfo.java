package com.pritavik.chatstories.StoryScreen.model;

/**
 * Title and description of a story, from its info resource. Both stay null when it cannot be read.
 */
public class StoryOverviewInfo
{
    public String title;
    public String description;
}

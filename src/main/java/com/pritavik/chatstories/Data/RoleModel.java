package com.pritavik.chatstories.Data;

/**
 * One role (speaker) of a story. Its index in the story's role list is the "role" of a message.
 */
public class RoleModel {

    private String name;

    public RoleModel(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

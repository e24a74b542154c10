/*
 * Member row for the clan profile whose info area stacks the username above the title widget, both
 * left-aligned, replacing the inherited info layout.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Member row used by clan profile.
 */
public class ClanProfileMemberRowWidget extends ClanStatusMemberWidget {

    @Override
    public Table constructInfoTable() {
        Table leftData = new Table();
        leftData.defaults().space(20);
        leftData.add(usernameLabel).width(400).expandX().left();
        leftData.row();
        leftData.add(getTitleWidget()).height(60).expandX().left();
        return leftData;
    }
}

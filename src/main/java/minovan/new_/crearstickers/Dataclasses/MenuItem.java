/*
 * Holds the tag text that MenuAdapter shows for one menu row.
 */
package minovan.new_.crearstickers.Dataclasses;

public class MenuItem {
    public String tag;

    public MenuItem(String tag){
        this.tag = tag;
    }
}

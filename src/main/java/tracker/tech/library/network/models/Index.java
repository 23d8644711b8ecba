/*
 * Mutable holder for one nullable Integer, which stays null until setIndex runs.
 */
package tracker.tech.library.network.models;

public class Index
{
    private Integer Index;

    public Integer getIndex ()
    {
        return Index;
    }

    public void setIndex (Integer Index)
    {
        this.Index = Index;
    }
}

package calrira.access;

/**
 * Named entry that says whether it is immutable and whether it includes another member.
 */
public interface Member extends Named {
    public boolean isImmutable();
    public boolean includes(Member node);
}

#!/usr/bin/env bash
# Stand-in for the OMU server's SQL script call_sqlplus.sh, run by HPOMUInteractionWrapper and
# by the stand-in bridge. It reads the active messages from $OMU_DATA/messages (data/ beside this
# script when OMU_DATA is unset), one message a line, the ten fields |-separated:
# Message_ID|Severity|Node|Message_Group|Application|Object|Service_Name|Owned|Owner|Message_Text
#   critical_messages, major_messages, active_messages [N-USER]: the first N active messages of
#     that severity (active: all of them) as rows, in file order; without an argument, all.
#   count_critical_messages, count_major_messages, count_active_messages USER: their number.
data=${OMU_DATA:-$(cd "$(dirname "$0")" && pwd)/data}
script=$1
arg=$2

case "$script" in
  critical_messages|count_critical_messages) severity=critical ;;
  major_messages|count_major_messages) severity=major ;;
  active_messages|count_active_messages) severity= ;;
  *) echo "call_sqlplus.sh: unknown script: $script" >&2; exit 1 ;;
esac

limit=
case "$script" in
  count_*) ;;
  *) [ -n "$arg" ] && limit=${arg%%-*} ;;
esac

awk -F'|' -v severity="$severity" -v limit="$limit" -v count="${script%%_*}" '
  severity == "" || tolower($2) == severity {
    if (count == "count") { n++ } else if (limit == "" || shown++ < limit + 0) { print }
  }
  END { if (count == "count") print n + 0 }' "$data/messages"

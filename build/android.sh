#!/usr/bin/env bash
# Puts the AARs that Maven resolved on the class path and makes R with Debian's aapt.
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project root.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
aars=$(tr ':' '\n' < $T/aars.txt | grep -v '^$' | sort)
stamp=$( (echo "$aars"; find src/main/res src/main/AndroidManifest.xml build/android.sh -printf '%p %T@\n' 2>/dev/null | sort) | md5sum)
if [ -f $T/android/stamp ] && [ "$(cat $T/android/stamp)" = "$stamp" ] && [ -d $T/classes ]; then exit 0; fi

rm -rf $T/classes $T/aar $T/android $T/generated-sources/r
mkdir -p $T/classes $T/aar $T/android/assets $T/generated-sources/r
res_dirs=()
material=()
for a in $aars; do
  name=$(basename "$a" .aar)
  d=$T/aar/$name
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  # the libraries' assets (fonts...) go into the app's package, as the Android build merges them
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/android/assets/; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 can't read some aapt2-built resources: patch the unpacked copies
    find "$d/res" -name '*.xml' -path '*/values*' -exec perl -pi -e \
      's{<attr\b[^>]*>}{my $t=$&; $t=~s/\s+format="[^"]*"// if $t=~/name="android:/; $t}ge; s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g' {} +
    ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d/res" | sed 's/@+id\///' | sort -u || true)
    mkdir -p "$d/res/values"
    { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
      for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done
      echo '</resources>'; } > "$d/res/values/aapt1-ids.xml"
    case "$name" in material-*) material=(-S "$d/res");; *) res_dirs+=(-S "$d/res");; esac
  fi
done

aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${material[@]}" "${res_dirs[@]}" -A $T/android/assets \
  -J $T/generated-sources/r --output-text-symbols $T/android -F $T/android/resources.ap_

# each library's own R, with the app's ids
for d in $T/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != family.tracker.my ] || continue
  out=$T/generated-sources/r/${pkg//.//}
  [ -f "$out/R.java" ] && continue
  mkdir -p "$out"
  awk -v pkg="$pkg" '
    FNR==NR { v[$2" "$3]=$0; next }
    { k=$2" "$3; if (k in v) { split(v[k], f, " "); t=f[2]; if (!(t in seen)) { seen[t]=1; order[++n]=t }
        line=v[k]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line); body[t]=body[t] "    public static " (f[1]=="int[]"?"int[]":"int") " " f[3] " = " line ";\n" } }
    END { print "package " pkg ";\npublic final class R {"; for (i=1;i<=n;i++) { t=order[i]; print "  public static final class " t " {\n" body[t] "  }" } print "}" }
  ' $T/android/R.txt "$d/R.txt" > "$out/R.java"
done
echo "$stamp" > $T/android/stamp

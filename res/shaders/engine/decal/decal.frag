#version 150
uniform sampler2D depthBuffer, decalTexture;
uniform mat4 inverseViewProjectionMatrix;
uniform vec2 inverseScreenSize;
flat in mat4 worldToDecal;
flat in vec4 decalColor;
out vec4 gBuffer0;

void main() {
	vec2 uv = gl_FragCoord.xy * inverseScreenSize;
	vec4 w = inverseViewProjectionMatrix * vec4(vec3(uv, texture(depthBuffer, uv).r) * 2.0 - 1.0, 1.0);
	vec3 l = (worldToDecal * vec4(w.xyz / w.w, 1.0)).xyz;
	if (any(greaterThan(abs(l), vec3(1.0)))) discard;
	vec4 t = texture(decalTexture, l.xy * 0.5 + 0.5);
	gBuffer0 = vec4(t.rgb * decalColor.rgb, t.a * decalColor.a);
}
